package me.syvovik.app.im.datatype;

/**
 * The answer to deleting a phone call record.
 */
public class DtPstnCallDeleteRecordResponse extends DTRestCallBase {
}
