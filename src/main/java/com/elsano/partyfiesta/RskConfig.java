/*
 * Optional client settings; every field starts null except withJSPlugin, which starts false.
 */
package com.elsano.partyfiesta;

public class RskConfig {

    public Integer clientId = null;

    public String username = null;

    public Boolean withJSPlugin = false;
    public String rskPluginJsUrl = null;
    public String customUserAgentAndroid = null;

}
