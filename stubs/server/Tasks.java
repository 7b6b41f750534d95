/*
 * Part of the stand-in for the app's own server: the tasks. The seven kinds (task_classification_id
 * 1 pickup, 2 seek, 3 help, 4 hope, 5 patient, 6 poor, 7 thanks) in their sets (initiator_role 1
 * asks for help, 2 offers it, 3 the gratitude wall) share one id space. Each kind's routes are built
 * on its stem: /pickup publishes, /pickup_detail, /pickup_list and /pickup_get read and take it, and
 * /pickupp... do the same for the offers; /release_task lists a poster's tasks, /pz_sel and /pz_add a
 * task's vouchers, /donate_list its donors, /help_other_certification and /help_certification_list
 * add and list its testimonies; Mine takes a take on to confirmed or cancelled. Every answer is
 * computed from the tasks, their takers and donors, collections, likes, shares, comments, vouchers
 * and testimonies held here.
 */
package server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import server.AppServer.Account;
import server.AppServer.Fail;
import server.AppServer.Request;

class Tasks {
    static final String[] STEMS = {null, "pickup", "seek", "help", "hope", "patient", "poor", "thanks"};
    /** The form fields the screens read back as text; "" until the publisher sets them. */
    static final String[] TEXTS = {"title", "content", "info", "phone", "address", "latitude", "longitude", "city",
            "task_detail_classification_id", "patient_name", "disease", "poor_name", "leader", "leader_phone"};
    /** The form fields the screens read back as numbers; 0 until set. */
    static final String[] AMOUNTS = {"commission", "money", "price", "target"};

    /** A take's state: taken, confirmed by the publisher, evaluated, or cancelled. */
    static final int TAKEN = 1, CONFIRMED = 2, EVALUATED = 3, CANCELLED = 4;

    final List<Task> tasks = new ArrayList<>();
    /** The last task id and take id given out; ids aren't reused when a task is deleted. */
    private int lastTask, lastTake;
    /** Each user's collected tasks, oldest first. */
    final Map<Account, List<Task>> collections = new HashMap<>();
    private final AppServer server;

    Tasks(AppServer server) {
        this.server = server;
        for (int kind = 1; kind <= 7; kind++) {
            for (int role = 1; role <= (kind == 7 ? 1 : 2); role++) {
                final int classification = kind;
                final int initiator = kind == 7 ? 3 : role;
                String stem = STEMS[kind] + (role == 2 ? "p" : "");
                server.route("/" + stem, r -> publish(r, classification, initiator));
                server.route("/" + stem + "_detail", r -> json(task(r.required("task_id")), r.viewer()));
                server.route("/" + stem + "_list", r -> list(r, classification, initiator));
                server.route("/" + stem + "_get", r -> take(r, task(r.required("task_id"))));
            }
        }
        new Home(server, this);
        new Comments(server, this);
        server.route("/collection", r -> {
            List<Task> mine = collections.computeIfAbsent(r.user(), a -> new ArrayList<>());
            Task task = task(r.required("task_id"));
            if (!mine.contains(task)) {
                mine.add(task);
            }
            return null;
        });
        server.route("/collection_cancel", r -> {
            collections.computeIfAbsent(r.user(), a -> new ArrayList<>()).remove(task(r.required("task_id")));
            return null;
        });
        server.route("/task_zan", r -> {
            task(r.required("tid")).likes.add(r.user());
            return null;
        });
        server.route("/task_zandel", r -> {
            task(r.required("tid")).likes.remove(r.user());
            return null;
        });
        server.route("/task_zf", r -> {
            task(r.required("tid")).shares++;
            return null;
        });
        server.route("/release_task", r -> {
            Account user = server.account(r.required("user_id"), false);
            JSONArray list = new JSONArray();
            for (int i = tasks.size() - 1; i >= 0; i--) {
                if (tasks.get(i).poster == user) {
                    list.put(json(tasks.get(i), r.viewer()));
                }
            }
            return list;
        });
        server.route("/pz_sel", r -> {
            Task task = task(r.required("tid"));
            mustTakePart(task, r.user());
            JSONArray list = new JSONArray();
            for (Voucher voucher : task.vouchers) {
                JSONArray imgs = new JSONArray();
                for (String img : voucher.imgs) {
                    imgs.put(new JSONObject().put("img", img));
                }
                list.put(new JSONObject().put("id", String.valueOf(voucher.id)).put("user_id", voucher.author.id)
                        .put("content", voucher.content).put("imgs", imgs).put("created_at", voucher.created));
            }
            return list;
        });
        server.route("/pz_add", r -> {
            Task task = task(r.required("tid"));
            Voucher voucher = new Voucher();
            voucher.author = r.user();
            mustTakePart(task, voucher.author);
            voucher.content = r.form.getOrDefault("content", "").trim();
            if (voucher.content.isEmpty()) {
                throw new Fail(400, "请填写凭证内容");
            }
            for (String img : r.get("imgs").split(",")) {
                if (!img.isEmpty()) {
                    voucher.imgs.add(img);
                }
            }
            voucher.id = task.vouchers.size() + 1;
            voucher.created = AppServer.now();
            task.vouchers.add(voucher);
            return null;
        });
        server.route("/donate_list", r -> json(task(r.required("task_id")), null).getJSONArray("get_task"));
        server.route("/help_certification_list", r -> new JSONArray(task(r.required("task_id")).proofs));
        server.route("/help_other_certification", r -> {
            Task task = task(r.required("task_id"));
            Account user = r.user();
            task.proofs.add(new JSONObject().put("user_id", user.id).put("user_name", user.name).put("user_portrait", user.portrait)
                    .put("relation", r.required("relation")).put("self_certification", r.number("self_certification", 2))
                    .put("content", r.required("content")).put("created_at", AppServer.now()));
            return null;
        });
    }

    /** Only the poster and the takers (not cancelled) see and hand in a task's vouchers. */
    private static void mustTakePart(Task task, Account user) throws Fail {
        if (task.poster == user) {
            return;
        }
        for (Take take : task.takes) {
            if (take.taker == user && take.state != CANCELLED) {
                return;
            }
        }
        throw new Fail(400, "你不是该任务的发布者或接单人");
    }

    /** A task of one kind and set, with what was done to it. */
    static class Task {
        int id;
        int classification;
        int role;
        Account poster;
        String created;
        /** The publish form's fields, images aside. */
        JSONObject fields;
        final List<String> imgs = new ArrayList<>();
        /** Takers, and for the plain wishes, illnesses and poverty the donors, in order. */
        final List<Take> takes = new ArrayList<>();
        final Set<Account> likes = new HashSet<>();
        int shares;
        /** Testimonies for a person in need, as the app reads them. */
        final List<JSONObject> proofs = new ArrayList<>();
        final List<Comment> comments = new ArrayList<>();
        /** What the poster and the takers handed in to show the task done, in order. */
        final List<Voucher> vouchers = new ArrayList<>();
        /** Bought a place at the top of its list (/task_top_buy). */
        boolean promoted;

        String text(String key) {
            return fields.optString(key);
        }

        /** The take in hand: taken or confirmed and not cancelled. */
        Take active() {
            for (Take take : takes) {
                if (take.state != CANCELLED) {
                    return take;
                }
            }
            return null;
        }

        /** Plain wishes, illnesses and poverty take donations: any number of them, each paid at once. */
        boolean donations() {
            return role == 1 && classification >= 4 && classification <= 6;
        }

        /** A donation, and the thanks money offered for lost and found, finding people and errands, is paid on taking. */
        boolean paysOnTaking() {
            return donations() || role == 2 && classification <= 3;
        }

        /** Done: a donation task that raised its target, any other task whose take was confirmed. */
        boolean done() {
            if (donations()) {
                return raised() >= number(text("target"));
            }
            for (Take take : takes) {
                if (take.state == CONFIRMED || take.state == EVALUATED) {
                    return true;
                }
            }
            return false;
        }

        double raised() {
            double sum = 0;
            for (Take take : takes) {
                sum += donations() ? take.money : 0;
            }
            return sum;
        }
    }

    /** One taking of a task (task_log_id), or one donation to it. */
    static class Take {
        int id;
        Task task;
        Account taker;
        int state = TAKEN;
        /** The poster agreed to the take (/accept_task). */
        boolean agreed;
        double money;
        String content = "";
        String created;
    }

    /** A task voucher: a text with pictures. */
    static class Voucher {
        int id;
        Account author;
        String content;
        final List<String> imgs = new ArrayList<>();
        String created;
    }

    /** A comment on a task, or a reply under one (parent), answering it or another reply (answers). */
    static class Comment {
        int id;
        Task task;
        Account author;
        Comment parent;
        Comment answers;
        String content;
        String created;
        final Set<Account> likes = new HashSet<>();
    }

    Task task(String id) throws Fail {
        for (Task task : tasks) {
            if (String.valueOf(task.id).equals(id)) {
                return task;
            }
        }
        throw new Fail(400, "任务不存在");
    }

    Take take(String id) throws Fail {
        for (Take take : takes()) {
            if (String.valueOf(take.id).equals(id)) {
                return take;
            }
        }
        throw new Fail(400, "订单不存在");
    }

    /** Every take and donation, of all tasks, in order. */
    List<Take> takes() {
        List<Take> all = new ArrayList<>();
        for (Task task : tasks) {
            all.addAll(task.takes);
        }
        all.sort((a, b) -> a.id - b.id);
        return all;
    }

    private Object publish(Request r, int classification, int role) throws Fail, JSONException {
        Task task = new Task();
        task.poster = r.user();
        r.required("title");
        task.fields = new JSONObject(r.form);
        if (role != 3 && classification >= 4 && number(task.text("target")) <= 0) {
            throw new Fail(400, "请填写目标金额");
        }
        for (String img : r.get("imgs").split(",")) {
            if (!img.isEmpty()) {
                task.imgs.add(img);
            }
        }
        task.fields.remove("imgs");
        task.id = ++lastTask;
        task.classification = classification;
        task.role = role;
        task.created = AppServer.now();
        tasks.add(task);
        return new JSONObject().put("id", task.id).put("task_id", task.id);
    }

    /** Newest first, of the category (task_detail_classification_id, 0 or none for all) and city asked for, a page. */
    private Object list(Request r, int classification, int role) throws JSONException {
        String category = r.get("task_detail_classification_id");
        String city = r.get("city");
        List<Task> found = new ArrayList<>();
        for (int i = tasks.size() - 1; i >= 0; i--) {
            Task task = tasks.get(i);
            if (task.classification == classification && task.role == role
                    && (category.isEmpty() || category.equals("0") || category.equals(task.text("task_detail_classification_id")))
                    && (city.isEmpty() || city.equals(task.text("city")))) {
                found.add(task);
            }
        }
        // the promoted come first, newest first among them
        found.sort((a, b) -> Boolean.compare(b.promoted, a.promoted));
        int size = r.number("page_size", 10);
        int from = r.number("page_no", 0) * size;
        JSONArray page = new JSONArray();
        for (int i = from; i < Math.min(found.size(), from + size); i++) {
            page.put(json(found.get(i), r.viewer()));
        }
        return page;
    }

    /**
     * Takes the task, or donates to it. The poster can't take their own task, and one taken is
     * refused until its taker is cancelled. A donation, and the thanks money offered for help, is
     * paid from the taker's balance.
     */
    private Object take(Request r, Task task) throws Fail, JSONException {
        Account user = r.user();
        if (task.poster == user) {
            throw new Fail(400, "不能接取自己发布的任务");
        }
        if (!task.donations() && task.active() != null) {
            throw new Fail(400, "该任务已被接取");
        }
        Take take = new Take();
        take.task = task;
        take.taker = user;
        take.money = number(r.get("money"));
        take.content = r.get("content");
        take.created = AppServer.now();
        if (task.paysOnTaking()) {
            if (take.money <= 0) {
                throw new Fail(400, "请输入正确的金额");
            }
            AppServer.move(user, -take.money, task.donations() ? "爱心捐助" : "感谢金", task.text("title"));
        }
        take.state = task.donations() ? CONFIRMED : TAKEN;
        take.id = ++lastTake;
        task.takes.add(take);
        return null;
    }

    static double number(String text) {
        try {
            return Double.parseDouble(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * A take as the lists of takers and donors read it; sure_status as the poster's list shows it: 2
     * waits for the poster to agree, 1 for the confirmation, 3 done.
     */
    JSONObject json(Take take) throws JSONException {
        return new JSONObject().put("task_log_id", String.valueOf(take.id)).put("task_id", String.valueOf(take.task.id))
                .put("user_id", take.taker.id).put("user_name", take.taker.name).put("user_portrait", take.taker.portrait)
                .put("im_id", take.taker.imId).put("phone", take.taker.phone).put("money", AppServer.amount(take.money))
                .put("content", take.content).put("time", take.created).put("created_at", take.created).put("status", take.state)
                .put("sure_status", take.state != TAKEN ? 3 : take.agreed ? 1 : 2);
    }

    /** The task as its detail screen and the list rows read it, seen by the viewer (null when logged out); the wish detail reads its pictures under "pic", the others under "img". */
    JSONObject json(Task task, Account viewer) throws JSONException {
        JSONObject o = new JSONObject(task.fields.toString());
        for (String key : TEXTS) {
            o.put(key, task.text(key));
        }
        for (String key : AMOUNTS) {
            o.put(key, AppServer.amount(number(task.text(key))));
        }
        JSONArray imgs = new JSONArray();
        for (String img : task.imgs) {
            imgs.put(new JSONObject().put("img", img).put("pic", img));
        }
        JSONArray takes = new JSONArray();
        for (Take take : task.takes) {
            if (take.state != CANCELLED) {
                takes.put(json(take));
            }
        }
        int comments = task.comments.size();
        return o.put("id", String.valueOf(task.id)).put("task_id", String.valueOf(task.id))
                .put("task_classification_id", task.classification).put("initiator_role", task.role)
                .put("name", task.poster.name)
                .put("user_id", task.poster.id).put("user_info", task.poster.info().put("phone", task.poster.phone))
                .put("time", task.created).put("created_at", task.created)
                .put("imgs", imgs).put("pic", task.imgs.isEmpty() ? "" : task.imgs.get(0))
                .put("current", AppServer.amount(task.raised())).put("get_task", takes).put("status", task.done() ? 3 : 1)
                .put("certification_user", new JSONArray(task.proofs))
                .put("is_collection", viewer != null && collections.getOrDefault(viewer, new ArrayList<>()).contains(task) ? 1 : 2)
                .put("zan", task.likes.size()).put("zan_sta", task.likes.contains(viewer) ? 1 : 0)
                .put("zf_number", task.shares).put("cnumber", comments)
                .put("share_url", server.host().replace("/api", "/share?id=") + task.id);
    }
}
