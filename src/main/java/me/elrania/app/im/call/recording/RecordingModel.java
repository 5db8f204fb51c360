package me.elrania.app.im.call.recording;

public class RecordingModel {
}
