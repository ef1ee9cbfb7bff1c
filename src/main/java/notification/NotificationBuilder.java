package notification;

/**
 * What an in-app notification shows: a title, a message (text or a string resource), an optional
 * progress indicator and action, and how long it stays. app.main.Notifier shows it.
 */
public final class NotificationBuilder {
    /**
     * Unset fields keep Java defaults: null texts, 0 for resources and duration, and no progress.
     */
    private String title;
    private CharSequence message;
    private int messageResource;
    private int duration;
    private boolean showProgress;
    private int actionTitle;
    private Runnable action;

    /**
     * Each setter returns this, so calls chain.
     */
    public NotificationBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public NotificationBuilder setMessage(CharSequence message) {
        this.message = message;
        // Text and resource exclude each other: setting one clears the other, so the last call
        // wins.
        messageResource = 0;
        return this;
    }

    public NotificationBuilder setMessageResource(int messageResource) {
        this.messageResource = messageResource;
        message = null;
        return this;
    }

    /**
     * In milliseconds.
     */
    public NotificationBuilder setDuration(int duration) {
        this.duration = duration;
        return this;
    }

    public NotificationBuilder setShowProgress(boolean showProgress) {
        this.showProgress = showProgress;
        return this;
    }

    /**
     * The title is a string resource id; without this call the action stays null and the title 0.
     */
    public NotificationBuilder setAction(int titleResource, Runnable action) {
        this.actionTitle = titleResource;
        this.action = action;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public CharSequence getMessage() {
        return message;
    }

    /**
     * 0 when the message is text.
     */
    public int getMessageResource() {
        return messageResource;
    }

    public int getDuration() {
        return duration;
    }

    public boolean isShowProgress() {
        return showProgress;
    }

    public int getActionTitle() {
        return actionTitle;
    }

    /**
     * Null when there is no action.
     */
    public Runnable getAction() {
        return action;
    }
}
