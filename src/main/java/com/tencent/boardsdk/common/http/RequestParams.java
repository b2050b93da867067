/*
 * Fluent holder for the service name, command name and session token of a signaling request, the
 * type CommandService takes as its params argument.
 */
package com.tencent.boardsdk.common.http;

public class RequestParams {
    private String serviceName;
    private String sessionToken;
    private String commandName;

    /**
     * The argument order is service, command, token, which differs from the field order above;
     * swapping the last two still compiles, since all three are Strings.
     */
    public RequestParams(String serviceName, String commandName, String sessionToken) {
        this.serviceName = serviceName;
        this.commandName = commandName;
        this.sessionToken = sessionToken;
    }

    public RequestParams setServiceName(String serviceName) {
        this.serviceName = serviceName;
        return this;
    }

    public String getServiceName() {
        return serviceName;
    }

    public RequestParams setCommandName(String commandName) {
        this.commandName = commandName;
        return this;
    }

    public String getCommandName() {
        return commandName;
    }

    public RequestParams setSessionToken(String sessionToken) {
        this.sessionToken = sessionToken;
        return this;
    }

    public String getSessionToken() {
        return sessionToken;
    }
}
