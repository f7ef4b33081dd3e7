// Stand-in for WorkManager's WorkDatabase, which no registry here serves; MultiAdapter only holds one.
package androidx.work.impl

abstract class WorkDatabase
