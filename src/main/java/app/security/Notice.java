package app.security;

public final class Notice {
    public String title;
    public String message;
    public boolean dismissed;

    public Notice() {
        this.dismissed = false;
    }
}
