/*
 * Empty marker posted on the EventBus by NetworkSchedulerService when connectivity is lost.
 */
package com.elsano.partyfiesta;

public class NoInternetEvent { }
