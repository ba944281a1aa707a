/*
 * Injected by the app into every checkout page it loads (activities/Checkout.java), after
 * "{{email}}" is replaced with the signed-in user's e-mail (empty when there is none).
 * The page receives it as one "javascript:" URL, where line breaks are dropped: so every
 * statement ends with ";", comments use only this form, and the text has no percent or hash sign.
 * The order-placed page is detected by the app itself from the URL path.
 */
(function () {
    var email = '{{email}}';

    /* Puts the user's e-mail into the checkout e-mail fields that are still empty. */
    function fillEmail() {
        if (!email) {
            return;
        }
        var ids = ['client-pre-email', 'client-email'];
        for (var i = 0; i < ids.length; i++) {
            var input = document.getElementById(ids[i]);
            if (input && !input.value) {
                input.value = email;
                input.dispatchEvent(new Event('input', { bubbles: true }));
                input.dispatchEvent(new Event('change', { bubbles: true }));
            }
        }
    }

    /*
     * Tells the app about each cart line whose quantity changed on the page, through
     * BHAndroid.itemUpdated(skuId, quantity); a line that left the cart is reported with 0.
     */
    function reportItems(orderForm) {
        if (!window.BHAndroid || !orderForm || !orderForm.items) {
            return;
        }
        var known = window.bhCheckoutItems || {};
        var current = {};
        for (var i = 0; i < orderForm.items.length; i++) {
            var item = orderForm.items[i];
            current[item.id] = (current[item.id] || 0) + item.quantity;
        }
        for (var id in current) {
            if (known[id] !== current[id]) {
                window.BHAndroid.itemUpdated(String(id), current[id]);
            }
        }
        for (var oldId in known) {
            if (!(oldId in current)) {
                window.BHAndroid.itemUpdated(String(oldId), 0);
            }
        }
        window.bhCheckoutItems = current;
    }

    fillEmail();

    /* The listeners are added once per page, however often the script is injected again. */
    if (window.bhCheckoutReady) {
        return;
    }
    window.bhCheckoutReady = true;

    if (window.jQuery) {
        window.jQuery(window).on('orderFormUpdated.vtex', function (event, orderForm) {
            reportItems(orderForm);
            fillEmail();
        });
    }
    if (window.vtexjs && window.vtexjs.checkout && window.vtexjs.checkout.orderForm) {
        reportItems(window.vtexjs.checkout.orderForm);
    }
    /* The e-mail step may render after the page has loaded. */
    setTimeout(fillEmail, 1000);
    setTimeout(fillEmail, 3000);
})();
