package com.brisania.g.billing.pdu;

/**
 * Reply of a billing command, as read by billing.helper.Converter.fromJson. Nothing reads its
 * contents.
 */
public class Response {
}
