/*
 * Empty class holding nothing; only its type tells it apart.
 */
package app.data.setting;

public class MultiRatesAreaUpdatedEvent {}
