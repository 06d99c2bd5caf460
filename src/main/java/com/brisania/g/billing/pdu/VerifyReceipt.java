package com.brisania.g.billing.pdu;

/**
 * Reply of a receipt check, as read by billing.helper.Converter.fromJson2VerifyReceipt. Nothing
 * reads its contents.
 */
public class VerifyReceipt {
}
