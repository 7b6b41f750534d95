/*
 * Part of the stand-in for the app's own server: what the home tab, search and the collections
 * show, read from the tasks: the newest tasks as banners, the newest of each kind per set and
 * city, the gratitude wall's newest, the tasks whose title holds a word, and a user's collections.
 */
package server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

import server.AppServer.Account;
import server.Tasks.Task;

class Home {
    /** How many of the newest the home tab shows of each. */
    static final int NEWEST = 5;
    private final Tasks tasks;

    Home(AppServer server, Tasks tasks) {
        this.tasks = tasks;
        server.route("/wheel", r -> {
            JSONArray banners = new JSONArray();
            for (int i = tasks.tasks.size() - 1; i >= 0 && banners.length() < NEWEST; i--) {
                Task task = tasks.tasks.get(i);
                banners.put(new JSONObject().put("type", 1).put("url", "").put("img", task.imgs.isEmpty() ? "" : task.imgs.get(0))
                        .put("task_id", String.valueOf(task.id)).put("initiator_role", task.role)
                        .put("task_classification_id", task.classification));
            }
            return banners;
        });
        for (int role = 1; role <= 2; role++) {
            final int set = role;
            server.route(role == 1 ? "/ask_for_help" : "/help_other", r -> {
                JSONObject kinds = new JSONObject();
                for (int kind : new int[] {1, 2, 3, 4, 6}) {
                    JSONArray rows = newest(kind, set, r.get("city"), r.viewer());
                    // a kind with none shows one row of empty title, which the tab reads as 暂无数据
                    kinds.put(kind == 1 ? "pick_up" : Tasks.STEMS[kind], rows.length() > 0 ? rows : rows.put(new JSONObject()
                            .put("title", "").put("commission", 0).put("target", 0).put("time", "").put("created_at", "")));
                }
                return kinds;
            });
        }
        server.route("/thank", r -> {
            Account viewer = null;
            try {
                viewer = server.account(r.get("uid"), false);
            } catch (AppServer.Fail notLoggedIn) {
                // the wall shows no likes of the viewer's own
            }
            return newest(7, 3, "", viewer);
        });
        server.route("/search_task", r -> {
            String word = r.get("key_words").trim();
            JSONArray found = new JSONArray();
            for (int i = tasks.tasks.size() - 1; i >= 0 && !word.isEmpty(); i--) {
                Task task = tasks.tasks.get(i);
                if (task.text("title").contains(word)) {
                    found.put(row(task, task.created, r.viewer()));
                }
            }
            return found;
        });
        server.route("/collection_list", r -> {
            List<Task> mine = tasks.collections.getOrDefault(r.user(), new java.util.ArrayList<>());
            int size = r.number("page_size", 10);
            JSONArray page = new JSONArray();
            for (int i = mine.size() - 1 - r.number("page_no", 0) * size; i >= 0 && page.length() < size; i--) {
                page.put(row(mine.get(i), mine.get(i).created, r.user()));
            }
            return page;
        });
    }

    /** The newest tasks of a kind and set in the city ("" for all). */
    private JSONArray newest(int classification, int role, String city, Account viewer) throws JSONException {
        JSONArray rows = new JSONArray();
        for (int i = tasks.tasks.size() - 1; i >= 0 && rows.length() < NEWEST; i--) {
            Task task = tasks.tasks.get(i);
            if (task.classification == classification && task.role == role && (city.isEmpty() || city.equals(task.text("city")))) {
                rows.put(tasks.json(task, viewer));
            }
        }
        return rows;
    }

    /** A search or collection row: the task's id and time around the task. */
    private JSONObject row(Task task, String time, Account viewer) throws JSONException {
        return new JSONObject().put("task_id", String.valueOf(task.id)).put("created_at", time).put("task_info", tasks.json(task, viewer));
    }
}
