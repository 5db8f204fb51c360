package me.syvovik.app.im.datatype;

public class DTQueryHasMadeCallResponse extends DTRestCallBase {
}
