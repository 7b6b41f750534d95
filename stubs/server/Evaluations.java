/*
 * Part of the stand-in for the app's own server: evaluations. Either side of a confirmed take
 * (task_log_id), the taker or the task's poster, evaluates the other once with a grade and a text,
 * which moves the take to evaluated; a reply (parent_id)
 * sits under an evaluation and goes to its other side. /evaluation_list gives the evaluations a user
 * received, /evaluation_to_me and /evaluation_me_to those the caller received and wrote;
 * /evaluation_detail one with its replies and its task; its author alone updates or deletes it.
 */
package server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import server.AppServer.Account;
import server.AppServer.Fail;
import server.AppServer.Request;
import server.Tasks.Take;

class Evaluations {
    final List<Evaluation> evaluations = new ArrayList<>();
    private final AppServer server;
    private int lastId;

    Evaluations(AppServer server) {
        this.server = server;
        server.route("/evaluation", this::evaluate);
        server.route("/evaluation_list", r -> list(server.account(r.required("user_id"), false), false));
        server.route("/evaluation_to_me", r -> list(r.user(), false));
        server.route("/evaluation_me_to", r -> list(r.user(), true));
        server.route("/evaluation_update", r -> {
            Evaluation evaluation = own(r, "只能修改自己的评价");
            evaluation.content = content(r);
            evaluation.grade = grade(r);
            evaluation.updated = AppServer.now();
            return null;
        });
        server.route("/evaluation_delete", r -> {
            Evaluation evaluation = own(r, "只能删除自己的评价");
            evaluations.removeIf(e -> e == evaluation || e.parent == evaluation);
            return null;
        });
        server.route("/evaluation_detail", r -> {
            Evaluation evaluation = evaluation(r.required("evaluation_id"));
            JSONArray replies = new JSONArray();
            for (Evaluation reply : evaluations) {
                if (reply.parent == evaluation) {
                    replies.put(json(reply));
                }
            }
            return new JSONObject().put("evaluation", new JSONArray().put(json(evaluation))).put("reply", replies)
                    .put("task_info", server.tasks.json(evaluation.take.task, r.viewer()));
        });
    }

    /** The evaluations (not replies) the user wrote, or received; newest first. */
    private JSONArray list(Account user, boolean written) throws JSONException {
        JSONArray list = new JSONArray();
        for (int i = evaluations.size() - 1; i >= 0; i--) {
            Evaluation evaluation = evaluations.get(i);
            if ((written ? evaluation.author : evaluation.to) == user && evaluation.parent == null) {
                list.put(json(evaluation));
            }
        }
        return list;
    }

    /** The evaluation of the form's id, if the caller wrote it. */
    private Evaluation own(Request r, String refusal) throws Fail {
        Evaluation evaluation = evaluation(r.required("id"));
        if (evaluation.author != r.user()) {
            throw new Fail(400, refusal);
        }
        return evaluation;
    }

    /** The sum of the grades the user received, replies aside. */
    int grades(Account user) {
        int sum = 0;
        for (Evaluation evaluation : evaluations) {
            sum += evaluation.to == user && evaluation.parent == null ? evaluation.grade : 0;
        }
        return sum;
    }

    private static String content(Request r) throws Fail {
        String content = r.form.getOrDefault("evaluation", "").trim();
        if (content.isEmpty()) {
            throw new Fail(400, "请填写评价内容");
        }
        return content;
    }

    private static int grade(Request r) {
        return Math.max(1, Math.min(5, r.number("grade", 5)));
    }

    /** An evaluation of one side of a take by the other, or a reply under one. */
    static class Evaluation {
        int id;
        Take take;
        Account author;
        Account to;
        Evaluation parent;
        int grade;
        String content;
        String created;
        String updated;
    }

    private Object evaluate(Request r) throws Fail {
        Account user = r.user();
        Take take = server.tasks.take(r.required("task_log_id"));
        Account to = server.account(r.required("to_user_id"), false);
        Evaluation parent = r.get("parent_id").isEmpty() ? null : evaluation(r.get("parent_id"));
        if (parent != null) {
            // a reply goes to the other side of the evaluation it answers
            take = parent.take;
            to = parent.author == user ? parent.to : parent.author;
        }
        boolean taker = take.taker == user && to == take.task.poster;
        boolean poster = take.task.poster == user && to == take.taker;
        if (!taker && !poster) {
            throw new Fail(400, "只能评价该任务的另一方");
        }
        if (take.state != Tasks.CONFIRMED && take.state != Tasks.EVALUATED) {
            throw new Fail(400, "任务确认完成后才能评价");
        }
        Evaluation evaluation = new Evaluation();
        evaluation.content = content(r);
        evaluation.grade = grade(r);
        evaluation.parent = parent;
        if (parent == null && evaluated(take, user)) {
            throw new Fail(400, "你已评价过");
        }
        take.state = Tasks.EVALUATED;
        evaluation.take = take;
        evaluation.author = user;
        evaluation.to = to;
        evaluation.created = evaluation.updated = AppServer.now();
        evaluation.id = ++lastId;
        evaluations.add(evaluation);
        return null;
    }

    /** Whether the author evaluated the take (replies aside). */
    boolean evaluated(Take take, Account author) {
        for (Evaluation evaluation : evaluations) {
            if (evaluation.take == take && evaluation.author == author && evaluation.parent == null) {
                return true;
            }
        }
        return false;
    }

    private Evaluation evaluation(String id) throws Fail {
        for (Evaluation evaluation : evaluations) {
            if (String.valueOf(evaluation.id).equals(id)) {
                return evaluation;
            }
        }
        throw new Fail(400, "评价不存在");
    }

    /** An evaluation as the lists read it: its author in user_info. */
    JSONObject json(Evaluation evaluation) throws JSONException {
        return new JSONObject().put("id", String.valueOf(evaluation.id)).put("task_log_id", String.valueOf(evaluation.take.id))
                .put("task_id", String.valueOf(evaluation.take.task.id)).put("user_id", evaluation.author.id)
                .put("to_user_id", evaluation.to.id).put("user_info", evaluation.author.info())
                .put("evaluation", evaluation.content).put("grade", evaluation.grade)
                .put("created_at", evaluation.created).put("updated_at", evaluation.updated);
    }
}
