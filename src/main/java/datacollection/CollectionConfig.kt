/*
 * Holds one mutable flag, defaultEnabled, set at construction.
 */
package datacollection

class CollectionConfig(var defaultEnabled: Boolean)
