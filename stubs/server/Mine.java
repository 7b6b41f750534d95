/*
 * Part of the stand-in for the app's own server: the user's own publications and takes. The poster
 * agrees to a take (/accept_task) and confirms it (/pickup_sure, /seek_sure, /help_sure,
 * /thanks_sure: the commission, or the gratitude wall's reward, goes from the poster to the taker);
 * an offer's taker confirms the help they got (/pickupp_sure ...: the thanks money they paid in on
 * taking goes to the poster). Either side cancels a take not yet confirmed (/pickup_cancel ...; an
 * offer's taker gets their thanks money back). The poster refreshes a task to the top of the newest
 * (/task_refresh), buys it a place above them (/task_top_buy) or deletes one nobody holds
 * (/cancel_task). /my_release_task lists what the user published by task_status (1 open, 2 done,
 * 3 promoted, 4 under review: none, publishing here needs no review), /my_get_task what they took.
 */
package server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

import server.AppServer.Account;
import server.AppServer.Fail;
import server.AppServer.Request;
import server.Tasks.Take;
import server.Tasks.Task;

class Mine {
    /** What a place at the top of the lists costs. */
    static final double TOP_PRICE = 10;
    private final AppServer server;
    private final Tasks tasks;

    Mine(AppServer server) {
        this.server = server;
        this.tasks = server.tasks;
        for (int kind = 1; kind <= 7; kind++) {
            for (int role = 1; role <= 2; role++) {
                // the plain wishes, illness and poverty take donations, settled when paid
                if (kind == 7 && role == 2 || kind >= 4 && kind <= 6 && role == 1) {
                    continue;
                }
                final int classification = kind;
                final int set = kind == 7 ? 3 : role;
                String stem = "/" + Tasks.STEMS[kind] + (role == 2 ? "p" : "");
                server.route(stem + "_sure", r -> sure(take(r, classification, set), r.user()));
                server.route(stem + "_cancel", r -> cancel(take(r, classification, set), r.user()));
            }
        }
        server.route("/accept_task", r -> {
            Take take = tasks.take(r.required("task_log_id"));
            if (take.task.poster != r.user()) {
                throw new Fail(400, "只有发布者能同意接单");
            }
            open(take, "该订单已确认完成");
            if (take.agreed) {
                throw new Fail(400, "已同意此用户接单");
            }
            take.agreed = true;
            return null;
        });
        server.route("/cancel_task", r -> {
            Task task = own(r);
            if (task.active() != null) {
                throw new Fail(400, "已有人接单，不能删除");
            }
            tasks.tasks.remove(task);
            for (List<Task> collected : tasks.collections.values()) {
                collected.remove(task);
            }
            return null;
        });
        server.route("/task_refresh", r -> {
            Task task = open(own(r));
            tasks.tasks.remove(task);
            tasks.tasks.add(task);
            return null;
        });
        server.route("/task_top_buy", r -> {
            Task task = open(own(r));
            if (task.promoted) {
                throw new Fail(400, "该任务已在推广中");
            }
            AppServer.move(task.poster, -TOP_PRICE, "置顶推广", task.text("title"));
            task.promoted = true;
            return null;
        });
        server.route("/my_release_task", r -> {
            Account user = r.user();
            int status = r.number("task_status", 1);
            JSONArray list = new JSONArray();
            for (int i = tasks.tasks.size() - 1; i >= 0; i--) {
                Task task = tasks.tasks.get(i);
                boolean done = task.done();
                if (task.poster == user && (status == 1 && !done || status == 2 && done || status == 3 && !done && task.promoted)) {
                    String state = done ? "已完成" : !task.donations() && task.active() != null ? "已接单" : task.promoted ? "推广中" : "进行中";
                    list.put(tasks.json(task, user).put("state", state).put("visable_sx", !done)
                            .put("visable_tg", !done && !task.promoted).put("visable_delete", !done && task.active() == null)
                            .put("top_money", AppServer.amount(TOP_PRICE)));
                }
            }
            return list;
        });
        server.route("/my_get_task", r -> {
            Account user = r.user();
            List<Take> all = tasks.takes();
            JSONArray list = new JSONArray();
            for (int i = all.size() - 1; i >= 0; i--) {
                if (all.get(i).taker == user) {
                    list.put(row(all.get(i), user));
                }
            }
            return list;
        });
    }

    /** A take as the taker's list reads it: the task (user_id its poster), what the take is worth, its state and buttons. */
    private JSONObject row(Take take, Account user) throws JSONException {
        Task task = take.task;
        boolean taken = take.state == Tasks.TAKEN;
        boolean offer = task.role == 2;
        boolean done = take.state == Tasks.CONFIRMED || take.state == Tasks.EVALUATED;
        boolean evaluated = server.evaluations.evaluated(take, user);
        String state = take.state == Tasks.CANCELLED ? "已取消" : taken ? (take.agreed ? "进行中" : "待同意") : evaluated ? "已评价" : "已完成";
        double money = task.role == 3 ? Tasks.number(task.text("money"))
                : task.role == 1 && task.classification <= 3 ? Tasks.number(task.text("commission")) : take.money;
        // 确认完成 (0) is the offer's taker's once the poster agreed, 评论 (1) each side's once confirmed
        int button = taken && offer && take.agreed ? 0 : done && !evaluated ? 1 : 2;
        return tasks.json(task, user).put("task_log_id", String.valueOf(take.id)).put("time", take.created)
                .put("money", AppServer.amount(money))
                .put("state", state).put("visable_cx", taken).put("visable_ts", taken && !(offer && take.agreed))
                .put("btn_status", button);
    }

    /**
     * Confirms the take: a request's or the wall's poster pays the taker its commission or reward;
     * an offer's taker has the thanks money they paid in go to the poster.
     */
    private Object sure(Take take, Account user) throws Fail, JSONException {
        Task task = take.task;
        if (task.role == 2 ? take.taker != user : task.poster != user) {
            throw new Fail(400, task.role == 2 ? "只有接单人能确认完成" : "只有发布者能确认完成");
        }
        open(take, "该订单已确认完成");
        String title = task.text("title");
        if (task.role == 2) {
            if (task.paysOnTaking()) {
                AppServer.move(task.poster, take.money, "收到感谢金", title);
            }
        } else {
            double pay = Tasks.number(task.text(task.role == 3 ? "money" : "commission"));
            if (pay > 0) {
                AppServer.move(task.poster, -pay, "支付酬金", title);
                AppServer.move(take.taker, pay, "获得酬金", title);
            }
        }
        take.state = Tasks.CONFIRMED;
        return null;
    }

    /** Cancels a take not yet confirmed, by either side; an offer's taker gets their thanks money back. */
    private Object cancel(Take take, Account user) throws Fail, JSONException {
        if (take.taker != user && take.task.poster != user) {
            throw new Fail(400, "你不是该任务的发布者或接单人");
        }
        open(take, "已完成的订单不能取消");
        if (take.task.role == 2 && take.task.paysOnTaking()) {
            AppServer.move(take.taker, take.money, "感谢金退回", take.task.text("title"));
        }
        take.state = Tasks.CANCELLED;
        return null;
    }

    /** The take of that task_log_id, of a task of this kind and set. */
    private Take take(Request r, int classification, int role) throws Fail {
        Take take = tasks.take(r.required("task_log_id"));
        if (take.task.classification != classification || take.task.role != role) {
            throw new Fail(400, "订单不存在");
        }
        return take;
    }

    /** Refuses a take already cancelled, or confirmed (with that message). */
    private static void open(Take take, String confirmed) throws Fail {
        if (take.state == Tasks.CANCELLED) {
            throw new Fail(400, "该订单已取消");
        }
        if (take.state != Tasks.TAKEN) {
            throw new Fail(400, confirmed);
        }
    }

    /** Refuses a task already done. */
    private static Task open(Task task) throws Fail {
        if (task.done()) {
            throw new Fail(400, "该任务已完成");
        }
        return task;
    }

    /** The task of the form's task_id, which the user published. */
    private Task own(Request r) throws Fail {
        Task task = tasks.task(r.required("task_id"));
        if (task.poster != r.user()) {
            throw new Fail(400, "只能操作自己发布的任务");
        }
        return task;
    }
}
