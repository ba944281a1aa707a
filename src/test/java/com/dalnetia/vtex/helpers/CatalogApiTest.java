/*
 * Robolectric tests for CatalogApi's static parsers: product lists from the catalog search and
 * from the custom search's views, filters of both kinds, the result total and image URL resizing.
 * PRODUCT is one catalog product whose single item has a seller offer, three installment plans, a
 * legal price keyed by reference id, a variation set to N/A and a sized image URL. The tests build
 * their input from it or inline JSON, and each checks how bad or foreign input shrinks the result
 * rather than raising an error.
 */
package com.dalnetia.vtex.helpers;

import com.dalnetia.vtex.models.Cart;
import com.dalnetia.vtex.models.Filter;
import com.dalnetia.vtex.models.Product;
import com.dalnetia.vtex.models.Sku;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Reading the catalog's answers: products of both searches, filters, the page total and image sizes. */
@RunWith(RobolectricTestRunner.class)
public class CatalogApiTest {

    /**
     * Tolerance for comparing parsed prices, which are doubles.
     */
    private static final double DELTA = 0.0001;

    private static final String PRODUCT = "{\"productId\": \"1\", \"productName\": \"Yerba\", \"description\": \"Suave\","
            + " \"brand\": \"Sol\", \"brandId\": 7, \"link\": \"https://www.shop.example/yerba/p\", \"productReference\": \"R1\","
            + " \"categories\": [\"/Almacén/Infusiones/\"], \"categoriesIds\": [\"/1/7/\"],"
            + " \"Precio Legal\": [\"{\\\"REF-1\\\": {\\\"unit\\\": \\\"KG\\\", \\\"multiplier\\\": 2}}\"],"
            + " \"_ProductData\": [\"{\\\"cart_limit\\\": 6}\"],"
            + " \"items\": [{\"itemId\": \"10\", \"name\": \"Yerba 1 kg\", \"unitMultiplier\": 1, \"measurementUnit\": \"un\","
            + " \"referenceId\": [{\"Key\": \"RefId\", \"Value\": \"REF-1\"}],"
            + " \"variations\": [\"Tamaño\", \"Color\"], \"Tamaño\": [\"1 kg\"], \"Color\": [\"N/A\"],"
            + " \"images\": [{\"imageUrl\": \"https://www.shop.example/arquivos/ids/155-100-100/yerba.jpg\"}],"
            + " \"sellers\": [{\"commertialOffer\": {\"ListPrice\": 120, \"Price\": 100, \"AvailableQuantity\": 5, \"Tax\": 0,"
            + " \"Installments\": [{\"NumberOfInstallments\": 3, \"InterestRate\": 0, \"Value\": 33.3},"
            + " {\"NumberOfInstallments\": 6, \"InterestRate\": 0, \"Value\": 16.6},"
            + " {\"NumberOfInstallments\": 12, \"InterestRate\": 10, \"Value\": 10}]}}]}]}";

    @Test
    public void searchProductsGiveTheirSkuWithPricesLimitsAndLegalPrice() {
        // parseProducts takes a JSON array for the catalog search, so the single product is
        // wrapped in brackets.
        ArrayList<Product> products = CatalogApi.parseProducts("[" + PRODUCT + "]");

        assertEquals(1, products.size());
        Sku sku = products.get(0).getMainSku();
        assertEquals("10", sku.getId());
        // The seller offer's Price becomes the best price and ListPrice the list price.
        assertEquals(100, sku.getBestPrice(), DELTA);
        assertEquals(120, sku.getListPrice(), DELTA);
        assertEquals(6, (int) sku.getCartLimit());
        // The path "/1/7/" is split into its ids without the slashes.
        assertEquals(Arrays.asList("1", "7"), sku.getCategoryIds());
        assertEquals(Integer.valueOf(7), sku.getBrandId());
        // The most interest-free installments win.
        assertEquals(6, sku.getInstallments());
        assertEquals(16.6, sku.getInstallmentPrice(), DELTA);
        // The legal price is keyed by the SKU's reference id.
        assertEquals("KG", sku.getLegalPrice().unit);
        assertEquals(2, sku.getLegalPrice().multiplier, DELTA);
        // A variation whose value is N/A is not offered.
        assertArrayEquals(new String[]{"Tamaño"}, sku.getVariations());
        assertEquals(Arrays.asList("Almacén", "Infusiones"), products.get(0).getCategories());
    }

    @Test
    public void repeatedProductsAreSkippedAndAnUnreadableOneEndsTheList() {
        // The input is product 1, product 1 again, a product with only an id, then product 3.
        ArrayList<Product> products = CatalogApi.parseProducts("[" + PRODUCT + ", " + PRODUCT
                + ", {\"productId\": \"2\"}, " + PRODUCT.replace("\"productId\": \"1\"", "\"productId\": \"3\"") + "]");

        // One product remains: the repeat is skipped and the bare product stops the parse before
        // product 3.
        assertEquals(1, products.size());
        assertTrue(CatalogApi.parseProducts("not json").isEmpty());
    }

    @Test
    public void customSearchViewsAreReadInCentsForTheStoreSalesChannelOnly() {
        // The sales channel comes from the Cart singleton's store, so the first view matches it.
        String channel = Cart.getInstance().getStore().getSalesChannel();
        String view = "{\"product_id\": \"%s\", \"title\": \"Yerba\", \"brand\": \"Sol\", \"permalink\": \"yerba/p\","
                + " \"upc\": \"R1\", \"image\": \"https://www.shop.example/arquivos/ids/155/yerba.jpg\","
                + " \"taxon\": {\"name\": \"/Almacén/\", \"id\": \"/1/\"}, \"sku_id\": \"%s\", \"available\": true,"
                + " \"product_data\": {\"unit_multiplier\": 1, \"measurement_unit\": \"un\"},"
                + " \"sales_channel_data\": [{\"sales_channel_id\": \"%s\", \"best_price\": 12345, \"list_price\": 0}]}";

        // The second view's channel has a "0" appended, so it is a different id and that view must
        // be left out.
        ArrayList<Product> products = CatalogApi.parseProducts("{\"data\": {\"views\": ["
                + String.format(view, "1", "10", channel) + ", " + String.format(view, "2", "20", channel + "0") + "]}}");

        assertEquals(1, products.size());
        Sku sku = products.get(0).getMainSku();
        assertEquals("10", sku.getId());
        // 12345 cents becomes 123.45; a list price of 0 is expected to read as the best price.
        assertEquals(123.45, sku.getBestPrice(), DELTA);
        assertEquals(123.45, sku.getListPrice(), DELTA);
        assertTrue(sku.hasStock());
    }

    @Test
    public void specificationFiltersCombineAndAttributeFiltersTakeOneValue() {
        // Each specification value is the rel prefix plus the value, e.g.
        // "specificationFilter_25:" + "Azul".
        ArrayList<Filter> specifications = CatalogApi.parseFilters("{\"specifications\": [{\"name\": \"Color\","
                + " \"rel\": \"specificationFilter_25:\", \"values\": [\"Rojo\", \"Azul\"], \"text\": [\"Rojo\", \"Azul\"]}]}");
        assertEquals(2, specifications.get(0).getValuesCount());
        assertEquals("specificationFilter_25:Azul", specifications.get(0).getValue(1));
        assertTrue(specifications.get(0).canCombine);

        ArrayList<Filter> attributes = CatalogApi.parseFilters("{\"data\": {\"attributes\": ["
                + "{\"_id\": \"marca\", \"name_presentation\": \"Marca\", \"values\": [{\"value\": \"b1\", \"value_presentation\": \"Sol\"},"
                + " {\"value\": \"b2\", \"value_presentation\": \"\"}]},"
                + "{\"_id\": \"_Vendor\", \"name_presentation\": \"Vendedor\", \"values\": []},"
                + "{\"_id\": \"peso\", \"name_presentation\": \"\", \"values\": []}]}}");
        // Only "marca" remains: "_Vendor" and "peso", whose presentation name is empty, give no
        // filter.
        assertEquals(1, attributes.size());
        // The value "b2" has an empty presentation text, so only "Sol" is listed.
        assertEquals(Arrays.asList("Sol"), attributes.get(0).texts);
        // An attribute value is its id and value joined by "_::_".
        assertEquals("marca_::_b1", attributes.get(0).getValue(0));
        assertFalse(attributes.get(0).canCombine);

        assertTrue(CatalogApi.parseFilters("not json").isEmpty());
    }

    @Test
    public void totalComesFromTheRangeHeaderOrTheCustomSearchCount() {
        // The total is the number after the slash of a range such as "0-9/57"; without one it is
        // the custom search's data.count, and 0 when neither exists.
        assertEquals(57, CatalogApi.parseTotalResources("0-9/57", null));
        assertEquals(12, CatalogApi.parseTotalResources(null, "{\"data\": {\"count\": 12}}"));
        assertEquals(0, CatalogApi.parseTotalResources(null, "[]"));
    }

    @Test
    public void imageUrlsAreResizedByTheirIdAndLoseTheirAccents() {
        // An existing size suffix is replaced: 155-100-100 becomes 155-500-500.
        assertEquals("https://www.shop.example/arquivos/ids/155-500-500/yerba.jpg",
                CatalogApi.resizeImageUrl("https://www.shop.example/arquivos/ids/155-100-100/yerba.jpg", 500, 500));
        // An id without a size gets "-300-200", and "té" loses its accent.
        assertEquals("https://www.shop.example/arquivos/ids/155-300-200/te.jpg",
                CatalogApi.resizeImageUrl("https://www.shop.example/arquivos/ids/155/té.jpg", 300, 200));
        // A URL without an image id path comes back unchanged.
        assertEquals("https://www.shop.example/logo.png", CatalogApi.resizeImageUrl("https://www.shop.example/logo.png", 1, 1));
    }
}
