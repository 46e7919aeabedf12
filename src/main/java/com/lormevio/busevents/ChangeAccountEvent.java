package com.lormevio.busevents;

/**
 * Posted when the default account changed or an account was added or deleted.
 */
public class ChangeAccountEvent {
}
