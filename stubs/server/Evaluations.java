/*
 * Part of the stand-in for the app's own server: evaluations. Either side of a confirmed take
 * (task_log_id), the taker or the task's poster, evaluates the other once with a grade and a text,
 * which moves the take to evaluated; a reply (parent_id) sits under an evaluation. /evaluation_list gives the evaluations a user received.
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

    Evaluations(AppServer server) {
        this.server = server;
        server.route("/evaluation", this::evaluate);
        server.route("/evaluation_list", r -> {
            Account user = server.account(r.required("user_id"), false);
            JSONArray list = new JSONArray();
            for (int i = evaluations.size() - 1; i >= 0; i--) {
                Evaluation evaluation = evaluations.get(i);
                if (evaluation.to == user && evaluation.parent == null) {
                    list.put(json(evaluation));
                }
            }
            return list;
        });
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
        boolean taker = take.taker == user && to == take.task.poster;
        boolean poster = take.task.poster == user && to == take.taker;
        if (!taker && !poster) {
            throw new Fail(400, "只能评价该任务的另一方");
        }
        if (take.state != Tasks.CONFIRMED && take.state != Tasks.EVALUATED) {
            throw new Fail(400, "任务确认完成后才能评价");
        }
        Evaluation evaluation = new Evaluation();
        evaluation.content = r.form.getOrDefault("evaluation", "").trim();
        if (evaluation.content.isEmpty()) {
            throw new Fail(400, "请填写评价内容");
        }
        evaluation.grade = Math.max(1, Math.min(5, r.number("grade", 5)));
        if (!r.get("parent_id").isEmpty()) {
            evaluation.parent = evaluation(r.get("parent_id"));
        } else if (evaluated(take, user)) {
            throw new Fail(400, "你已评价过");
        }
        take.state = Tasks.EVALUATED;
        evaluation.take = take;
        evaluation.author = user;
        evaluation.to = to;
        evaluation.created = evaluation.updated = AppServer.now();
        evaluation.id = evaluations.size() + 1;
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
