/*
 * Part of the stand-in for the app's own server: the wallet. /wallet gives the balance and the sum
 * of the grades received, /wallet_log the wallet records (newest first) that every movement of
 * money writes, /transfer withdraws up to the balance to an account; /service the customer
 * service's phone and hours.
 */
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import server.AppServer.Account;
import server.AppServer.Fail;

class Wallet {

    Wallet(AppServer server) {
        server.route("/wallet", r -> new JSONObject().put("money", String.valueOf(AppServer.amount(r.user().balance)))
                .put("grade_count", String.valueOf(server.evaluations.grades(r.user()))));
        server.route("/wallet_log", r -> new JSONArray(r.user().records));
        server.route("/transfer", r -> {
            Account user = r.user();
            double money = Tasks.number(r.required("money"));
            String account = r.required("account");
            if (money <= 0) {
                throw new Fail(400, "请输入正确的金额");
            }
            if (!user.password.equals(r.get("password"))) {
                throw new Fail(400, "密码错误");
            }
            if (money > user.balance) {
                throw new Fail(AppServer.LOW_BALANCE, "提现金额不能超过余额");
            }
            AppServer.move(user, -money, "提现", (r.get("pay_status").equals("1") ? "微信：" : "支付宝：") + account);
            return null;
        });
        server.route("/service", r -> new JSONObject().put("service_phone", new JSONObject().put("value", server.servicePhone))
                .put("service_time", new JSONObject().put("value", server.serviceTime)));
    }
}
