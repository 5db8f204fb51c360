package me.elrania.app.im.group;

public class HybridGroupMember {
}
