/*
 * Part of the stand-in backend (see Backend): the endpoints of the main screens.
 */
package stub.backend;

final class MainEndpoints {

    static void register(Backend b) {
    }
}
