package com.lanravo.api;

/**
 * Retrofit API of the payment endpoint (LanravoClient.getPaymentApiInstance).
 */
public interface PaymentApi {
}
