package app.permission;

public class PermissionCheck {
}
