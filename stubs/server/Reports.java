/*
 * Part of the stand-in for the app's own server: reports (/task_report). A user reports another
 * (im_id or user_id), or a task (task_id, or task_log_id of a take), with a text and a reason.
 */
package server;

import java.util.ArrayList;
import java.util.List;

import server.AppServer.Account;
import server.AppServer.Fail;
import server.AppServer.Request;
import server.Tasks.Task;

class Reports {
    final List<Report> reports = new ArrayList<>();
    private final AppServer server;

    Reports(AppServer server) {
        this.server = server;
        server.route("/task_report", this::report);
    }

    /** A report and what it is about: a user, a task, or both. */
    static class Report {
        int id;
        Account author;
        Account about;
        Task task;
        String reason;
        String content;
        String created;
    }

    private Object report(Request r) throws Fail {
        Report report = new Report();
        report.author = r.user();
        report.content = r.form.getOrDefault("content", "").trim();
        if (report.content.isEmpty()) {
            throw new Fail(400, "请填写举报内容");
        }
        if (!r.get("im_id").isEmpty()) {
            report.about = server.account(r.get("im_id"), true);
        } else if (!r.get("user_id").isEmpty()) {
            report.about = server.account(r.get("user_id"), false);
        }
        if (!r.get("task_id").isEmpty()) {
            report.task = server.tasks.task(r.get("task_id"));
        } else if (!r.get("task_log_id").isEmpty()) {
            report.task = server.tasks.take(r.get("task_log_id")).task;
        }
        if (report.about == null && report.task == null) {
            throw new Fail(400, "请选择举报对象");
        }
        if (report.about == report.author) {
            throw new Fail(400, "不能举报自己");
        }
        report.reason = r.get("reason");
        report.created = AppServer.now();
        report.id = reports.size() + 1;
        reports.add(report);
        return null;
    }
}
