// Stand-in for the rewards service's event queue: not the real service. Kiip only creates it.
package me.lorlato.core;

public class EventQueue
{
}
