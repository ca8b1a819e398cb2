/*
 * Empty marker posted on the EventBus by NetworkSchedulerService when connectivity returns.
 */
package com.elsano.partyfiesta;

public class InternetBackEvent { }
