/*
 * Carries connection settings for an agent and three external monitoring back ends: the agent's
 * port and protocol, one API key, and an auth token plus API URL for each of the other two. Every
 * value is a plain string stored as given, with no parsing or validation. The no-arg constructor
 * leaves all seven null, to be filled through the setters.
 */
package com.renvalor.entity.monitoringtool;

public class MonitoringToolsConfigData {
    /**
     * The port is kept as text, so a caller that needs a number must parse it and handle a null,
     * blank or non-numeric value.
     */
    private String ycAgentPort;
    private String ycAgentProtocol;
    private String newRelicApiKey;
    private String elkAuthToken;
    private String elkApiUrl;
    private String dynatraceAuthToken;
    private String dynatraceApiUrl;

    public MonitoringToolsConfigData(){
    }

    /**
     * All seven parameters are Strings in a fixed order, so token and URL arguments can be swapped
     * without a compile error.
     */
    public MonitoringToolsConfigData(String ycAgentPort, String ycAgentProtocol, String newRelicApiKey, String elkAuthToken, String elkApiUrl, String dynatraceAuthToken, String dynatraceApiUrl) {
        this.ycAgentPort = ycAgentPort;
        this.ycAgentProtocol = ycAgentProtocol;
        this.newRelicApiKey = newRelicApiKey;
        this.elkAuthToken = elkAuthToken;
        this.elkApiUrl = elkApiUrl;
        this.dynatraceAuthToken = dynatraceAuthToken;
        this.dynatraceApiUrl = dynatraceApiUrl;
    }

    public String getYcAgentPort() {
        return ycAgentPort;
    }

    public void setYcAgentPort(String ycAgentPort) {
        this.ycAgentPort = ycAgentPort;
    }

    public String getYcAgentProtocol() {
        return ycAgentProtocol;
    }

    public void setYcAgentProtocol(String ycAgentProtocol) {
        this.ycAgentProtocol = ycAgentProtocol;
    }

    public String getNewRelicApiKey() {
        return newRelicApiKey;
    }

    public void setNewRelicApiKey(String newRelicApiKey) {
        this.newRelicApiKey = newRelicApiKey;
    }

    public String getElkAuthToken() {
        return elkAuthToken;
    }

    public void setElkAuthToken(String elkAuthToken) {
        this.elkAuthToken = elkAuthToken;
    }

    public String getElkApiUrl() {
        return elkApiUrl;
    }

    public void setElkApiUrl(String elkApiUrl) {
        this.elkApiUrl = elkApiUrl;
    }

    public String getDynatraceAuthToken() {
        return dynatraceAuthToken;
    }

    public void setDynatraceAuthToken(String dynatraceAuthToken) {
        this.dynatraceAuthToken = dynatraceAuthToken;
    }

    public String getDynatraceApiUrl() {
        return dynatraceApiUrl;
    }

    public void setDynatraceApiUrl(String dynatraceApiUrl) {
        this.dynatraceApiUrl = dynatraceApiUrl;
    }
}
