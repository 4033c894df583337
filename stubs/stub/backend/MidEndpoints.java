/*
 * Part of the stand-in backend (see Backend): the endpoints of the mid screens.
 */
package stub.backend;

final class MidEndpoints {

    static void register(Backend b) {
    }
}
