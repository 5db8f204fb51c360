package app.restcall;

public class UpdateClientLinkEncoder {
}
