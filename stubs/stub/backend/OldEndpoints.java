/*
 * Part of the stand-in backend (see Backend): the endpoints of the old screens.
 */
package stub.backend;

final class OldEndpoints {

    static void register(Backend b) {
    }
}
