/*
 * Part of the backend stand-in (see StubServer): shops, catalogs, goods, search and reviews (J15-J18).
 */
package stubserver;

class ShopCalls {

    static void register(StubServer s) {
    }
}
