/*
 * Part of the stand-in backend (see Backend): the endpoints of the orphan screens.
 */
package stub.backend;

final class OrphanEndpoints {

    static void register(Backend b) {
    }
}
