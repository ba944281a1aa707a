/*
 * Shows one coupon row in a RecyclerView and turns its clicks into CouponListener calls. The
 * constructor inflates the row layout and caches its child views. bind fills those views from a
 * coupon and records the adapter position, and onClick later reads the coupon back from the shared
 * list at that stored position. Tapping the row opens the coupon's link if it has one, and tapping
 * the terms text selects the coupon. The activate button disables itself and passes a code, the
 * position and the list to onCouponsLoaded.
 */
package com.dalnetia.vtex.holders;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bighouseapps.vtex.walmart.R;
import com.dalnetia.vtex.callbacks.CouponListener;
import com.dalnetia.vtex.helpers.AppUtils;
import com.dalnetia.vtex.models.Coupon;
import com.squareup.picasso.Picasso;

import java.util.List;

public class CouponViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

  private Context context;

  private TextView expireDateText;
  private ImageView imageView;
  private TextView discountText;
  private TextView descriptionText;
  private TextView pluText;
  private Button activateButton;
  private TextView termsText;

  /**
   * The adapter's list, held by reference. onClick indexes it with the stored position, so the
   * list must still match the one bind was called for.
   */
  private List<Coupon> coupons;
  private CouponListener listener;
  /**
   * Set by each bind call, so a recycled holder overwrites it for its new row.
   */
  private int position;

  public CouponViewHolder(ViewGroup parent, List<Coupon> coupons, CouponListener listener) {
    super(LayoutInflater.from(parent.getContext()).inflate(
        R.layout.coupon_item, parent, false));

    context = parent.getContext();
    expireDateText = itemView.findViewById(R.id.coupons_expire_date);
    imageView = itemView.findViewById(R.id.coupons_image);
    discountText = itemView.findViewById(R.id.coupons_discount);
    descriptionText = itemView.findViewById(R.id.coupons_description);
    pluText = itemView.findViewById(R.id.coupons_plu);
    activateButton = itemView.findViewById(R.id.coupons_activate);
    termsText = itemView.findViewById(R.id.coupons_terms);

    this.coupons = coupons;
    this.listener = listener;
  }

  public void bind(Coupon coupon, int position) {
    this.position = position;

    expireDateText.setText(context.getString(R.string.coupon_item_expire_date,
        coupon.getCreationDate(), coupon.getExpirationDate()));
    int imageSize = (int) context.getResources().getDimension(R.dimen.coupon_image_size);
    Picasso.with(context)
        .load(coupon.getPictureThumb())
        .resize(imageSize, imageSize)
        .into(imageView);
    // The first title becomes the discount text, so the titles list must hold at least one entry
    // or get(0) throws.
    discountText.setText(coupon.getTitles().get(0));
    // Only the titles after the first appear here. For ["20% off", "on all", "cereals"] this reads
    // "on all cereals".
    descriptionText.setText(joinTitles(coupon.getTitles()));
    // Offers show no code line. Other coupons show their coupon code formatted into the coupon_plu
    // string.
    pluText.setText(coupon.isOffer() ? "" : context.getString(R.string.coupon_plu,
        coupon.getCouponCode()));
    activateButton.setText(activateLabel(coupon.getEnabled()));
    activateButton.setActivated(coupon.getEnabled());
    activateButton.setTextColor(context.getResources().getColor(
        coupon.getEnabled() ? R.color.coupons_button_primary :
            R.color.coupons_button_secondary));
    // Re-enabled on every bind because onClick disables the button, and a recycled holder would
    // otherwise keep it disabled.
    activateButton.setEnabled(true);

    // The holder is the single click listener for all three views, and onClick tells them apart by
    // view id.
    activateButton.setOnClickListener(this);
    termsText.setOnClickListener(this);
    itemView.setOnClickListener(this);
  }

  @Override
  public void onClick(View view) {
    Coupon coupon = coupons.get(position);
    switch (view.getId()) {
      case R.id.coupons_item:
        if (!AppUtils.isNullOrEmpty(coupon.getLink())) {
          listener.onCouponLinkClicked(coupon.getLink());
        }
        break;
      case R.id.coupons_terms:
        listener.onCouponSelected(coupon);
        break;
      case R.id.coupons_activate:
        activateButton.setEnabled(false);
        activateButton.setTextColor(context.getResources().getColor(
            R.color.coupons_button_secondary));

        // An enabled coupon sends its coupon code and a disabled one sends its offer code, each as
        // a decimal string.
        long code = coupon.getEnabled() ? coupon.getCouponCode() : coupon.getOfferCode();
        listener.onCouponsLoaded(String.valueOf(code), position, coupons);

        break;
    }
  }

  /**
   * Joins every title after the first one, separated by spaces.
   */
  private String joinTitles(List<String> titles) {
    StringBuilder builder = new StringBuilder();
    for (int i = 1; i < titles.size(); i++) {
      builder.append(titles.get(i));
      // Spaces go only between titles, never after the last one. A list of zero or one titles
      // yields an empty string.
      if(i < titles.size() - 1) {
        builder.append(" ");
      }
    }
    return builder.toString();
  }

  private int activateLabel(boolean activated) {
    return activated ? R.string.coupons_deactivate : R.string.coupons_activate;
  }
}
