/*
 * Part of the stand-in for the app's own server: the comments on a task, the replies under each,
 * and their likes, computed from what was written.
 */
package server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import server.AppServer.Account;
import server.AppServer.Fail;
import server.Tasks.Comment;
import server.Tasks.Task;

class Comments {
    private final Tasks tasks;
    private int count;

    Comments(AppServer server, Tasks tasks) {
        this.tasks = tasks;
        server.route("/task_comment_list", r -> {
            JSONArray list = new JSONArray();
            Task task = tasks.task(r.required("tid"));
            for (int i = task.comments.size() - 1; i >= 0; i--) {
                if (task.comments.get(i).parent == null) {
                    list.put(json(task.comments.get(i), r.viewer()));
                }
            }
            return list;
        });
        server.route("/task_comment", r -> {
            Comment comment = new Comment();
            comment.author = r.user();
            comment.content = r.get("content").trim();
            if (comment.content.isEmpty()) {
                throw new Fail(400, "请输入内容");
            }
            if (r.get("pid").isEmpty()) {
                comment.task = tasks.task(r.required("tid"));
            } else {
                comment.answers = comment(r.get("pid"));
                comment.task = comment.answers.task;
                comment.parent = comment.answers.parent == null ? comment.answers : comment.answers.parent;
            }
            comment.id = ++count;
            comment.created = AppServer.now();
            comment.task.comments.add(comment);
            return json(comment, comment.author);
        });
        server.route("/task_comment_info", r -> {
            Comment comment = comment(r.required("id"));
            JSONArray replies = new JSONArray();
            for (Comment reply : comment.task.comments) {
                if (reply.parent == comment) {
                    replies.put(json(reply, r.viewer()));
                }
            }
            return json(comment, r.viewer()).put("reply", replies);
        });
        server.route("/task_comment_del", r -> {
            Comment comment = comment(r.required("id"));
            if (comment.author != r.user()) {
                throw new Fail(400, "只能删除自己的评论");
            }
            comment.task.comments.removeIf(c -> c == comment || c.parent == comment);
            return null;
        });
        server.route("/czan_add", r -> {
            comment(r.required("id")).likes.add(r.user());
            return null;
        });
        server.route("/czan_del", r -> {
            comment(r.required("id")).likes.remove(r.user());
            return null;
        });
    }

    private Comment comment(String id) throws Fail {
        for (Task task : tasks.tasks) {
            for (Comment comment : task.comments) {
                if (String.valueOf(comment.id).equals(id)) {
                    return comment;
                }
            }
        }
        throw new Fail(400, "评论不存在");
    }

    /** A comment as the lists read it: its writer, its likes and, for a comment, how many replies it has. */
    private JSONObject json(Comment comment, Account viewer) throws JSONException {
        int replies = 0;
        for (Comment reply : comment.task.comments) {
            replies += reply.parent == comment ? 1 : 0;
        }
        Comment answers = comment.answers == null ? comment : comment.answers;
        return new JSONObject().put("id", String.valueOf(comment.id)).put("content", comment.content)
                .put("user_id", comment.author.id).put("name", comment.author.name).put("portrait", comment.author.portrait)
                .put("created_at", comment.created).put("cnumber", replies)
                .put("zan", comment.likes.size()).put("is_zan", comment.likes.contains(viewer) ? 1 : 0)
                .put("fid", String.valueOf(comment.parent == null ? comment.id : comment.parent.id))
                .put("oid", String.valueOf(answers.id)).put("hid", answers.author.id).put("hf_name", answers.author.name);
    }
}
