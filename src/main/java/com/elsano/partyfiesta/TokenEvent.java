/*
 * Empty marker posted by MyFirebaseMessagingService after a changed token is stored.
 */
package com.elsano.partyfiesta;

public class TokenEvent { }
