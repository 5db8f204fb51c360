package app.util;

public class CountryDataTables {
}
