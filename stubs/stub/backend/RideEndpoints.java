/*
 * Part of the stand-in backend (see Backend): the endpoints of the ride screens.
 */
package stub.backend;

final class RideEndpoints {

    static void register(Backend b) {
    }
}
