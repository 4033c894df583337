/*
 * Part of the stand-in backend (see Backend): the endpoints of the wallet screens.
 */
package stub.backend;

final class WalletEndpoints {

    static void register(Backend b) {
    }
}
