package me.syvovik.app.im.datatype.message;

public interface ILocation {
}
