package app.data.setting;

/**
 * Posted once when the back key is released inside an edit field; carries nothing.
 */
public class EditTextBackKeyEvent {}
