package me.syvovik.app.im.datatype;

/**
 * The answer to querying the caller number.
 */
public class DTQueryCallerNumberResponse extends DTRestCallBase {
}
