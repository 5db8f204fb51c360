package me.elrania.app.im.entity;

public class DeactivateSecondPhoneEntity {
}
