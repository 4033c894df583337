/*
 * Part of the stand-in backend (see Backend): the endpoints of the menu screens.
 */
package stub.backend;

final class MenuEndpoints {

    static void register(Backend b) {
    }
}
