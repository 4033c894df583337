/*
 * Part of the stand-in backend (see Backend): the endpoints of the base screens.
 */
package stub.backend;

final class BaseEndpoints {

    static void register(Backend b) {
    }
}
