/*
 * Stand-in for the maker's binding library, which no registry serves: an event that
 * ExternalServiceStub.postEvent sends to the client.
 */
package jp.co.galmemex.biz.lib.externalserviceprotocolstack.protocol;

public class EventInfo {
    private final String name;
    private final String data;

    public EventInfo(String name, String data) {
        this.name = name;
        this.data = data;
    }

    public String getName() {
        return name;
    }

    public String getData() {
        return data;
    }
}
