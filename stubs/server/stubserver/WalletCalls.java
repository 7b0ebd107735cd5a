/*
 * Part of the backend stand-in (see StubServer): coupons, wallet and points (J24-J26).
 */
package stubserver;

class WalletCalls {

    static void register(StubServer s) {
    }
}
