/*
 * Tests the product list and the payment confirmation: GetPaymentsProducts fills the map passed
 * in, keyed by product identifier. CheckPayment sends the receipt, price and signature params and
 * stores the status in CheckPaymentResult.
 */
package com.renvirex.strategy.webservice;

import com.renvirex.gflib.modules.payment.GfPaymentItem;
import com.renvirex.strategy.model.CheckPaymentResult;
import com.renvirex.strategy.webservice.request.*;

import org.junit.Test;

import java.util.HashMap;

import static org.junit.Assert.*;

public class PaymentRequestsTest extends StandInTest {

    @Test
    public void productsAndPaymentCheck() {
        HashMap<String, GfPaymentItem> products = new HashMap<>();
        new GetPaymentsProducts(products).execute();
        assertEquals(4, products.size());
        // The event product has its own key, while getBaseIdentifier names the regular product,
        // which is then inactive.
        GfPaymentItem event = products.get("premium_1200_event");
        assertTrue(event.isActive() && event.isEvent());
        assertEquals("premium_1200", event.getBaseIdentifier());
        assertEquals(2, event.getDisplayOrder());
        assertEquals(1500, event.getPremiumAmount());
        assertFalse(products.get("premium_1200").isActive());

        CheckPaymentResult result = new CheckPaymentResult();
        // Play's price text is localized, here with a euro sign
        new CheckPayment("cmVjZWlwdA==", result, "0,99 \u20ac", "0.99", "EUR", "c2ln").execute();
        assertEquals(0, result.getStatus());
        String method = "Application.Payment.Service.Payment.confirmAndroidPayment";
        assertEquals("cmVjZWlwdA==", param(method, "receipt"));
        // The raw price text is sent unchanged, comma and euro sign included.
        assertEquals("0,99 \u20ac", param(method, "rawProductPrice"));
        assertEquals("c2ln", param(method, "signature"));
    }
}
