package server;

/**
 * For tests alone: what the billing service would report, a recharge order paid, and the balance
 * that payment brings; and a user's balance. The server's stand-in itself leaves every order unpaid.
 */
public class Billing {

    public static void confirm(AppServer server, String orderId) throws Exception {
        synchronized (server) {
            AppServer.Order order = server.orders.get(orderId);
            if (!order.paid) {
                order.paid = true;
                AppServer.move(order.account, order.money, "充值", "微信支付");
            }
        }
    }

    /** The balance of the user of that id. */
    public static double balance(AppServer server, String userId) throws Exception {
        synchronized (server) {
            return server.account(userId, false).balance;
        }
    }
}
