/*
 * Payment channels; wxpay is the only constant, with ordinal 0.
 */
package com.pelverix.pay;

/**
 * Payment channels.
 */
public enum PAY_TYPE {
    wxpay
}
