/*
 * Stand-in for the maker's binding library, which no registry serves: told when a client
 * handshakes with an ExternalServiceStub.
 */
package jp.co.galmemex.biz.lib.externalserviceprotocolstack.helper.interop.v1;

public interface OnHandshakingListener {
    void onHandshaking();
}
