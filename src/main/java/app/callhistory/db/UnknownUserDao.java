package app.callhistory.db;

public class UnknownUserDao {
}
