// A stand-in for the app's API server, used by the start command and the tests. It is not the real
// backend. This file runs file jobs on a hosted server's in-memory tree.
package link.vantry.stub

import link.vantry.app.FileContent
import link.vantry.app.FileEntry
import link.vantry.app.FileList
import link.vantry.app.JobResp

/** Every file and folder in the stand-in is dated to this instant (epoch seconds) until it is written, created or renamed. */
private const val MTIME = 1_735_689_600.0

/**
 * Runs one file op ({op, path, content, to}) on [s]'s tree and returns the finished job: done with
 * a FileList, FileContent or null result, or failed with the reason, as the node would.
 */
internal fun fileJob(s: HostedServer, c: Call): JobResp {
    val files = s.files
    val times = s.mtimes
    val now = System.currentTimeMillis() / 1000.0
    val path = norm(c.str("path").orEmpty())
    fun isDir(p: String) = p.isEmpty() || "$p/" in files || files.keys.any { it.startsWith("$p/") }
    fun isFile(p: String) = p.isNotEmpty() && p in files
    fun parentOk(p: String) = isDir(p.substringBeforeLast('/', ""))
    fun failed(why: String) = JobResp("failed", error = why)
    fun ok(result: Any? = null) = JobResp("done", result?.let {
        when (it) {
            is FileList -> StubServer.json.encodeToJsonElement(FileList.serializer(), it)
            is FileContent -> StubServer.json.encodeToJsonElement(FileContent.serializer(), it)
            else -> null
        }
    })
    return when (c.str("op")) {
        "list" -> {
            if (!isDir(path)) return failed("no such folder: /$path")
            val prefix = if (path.isEmpty()) "" else "$path/"
            val names = files.keys.filter { it.startsWith(prefix) && it != prefix }.map { it.removePrefix(prefix) }
            val entries = names.map { it.substringBefore('/') to it.contains('/') }.distinct()
                .groupBy({ it.first }, { it.second }).map { (name, dirs) ->
                    val dir = dirs.any { it }
                    FileEntry(name, dir, size = if (dir) 0 else files[prefix + name]!!.length.toLong(), mtime = times[prefix + name] ?: MTIME)
                }.sortedWith(compareBy({ !it.dir }, { it.name }))
            ok(FileList(entries))
        }
        "read" -> {
            if (!isFile(path)) return failed("no such file: /$path")
            val text = files.getValue(path)
            ok(FileContent(text, text.length.toLong()))
        }
        "write" -> {
            if (path.isEmpty() || isDir(path)) return failed("that’s a folder")
            if (!parentOk(path)) return failed("no such folder: /${path.substringBeforeLast('/', "")}")
            files[path] = c.str("content").orEmpty()
            times[path] = now
            ok()
        }
        "mkdir" -> {
            if (path.isEmpty() || isDir(path) || isFile(path)) return failed("/$path already exists")
            if (!parentOk(path)) return failed("no such folder: /${path.substringBeforeLast('/', "")}")
            files["$path/"] = ""
            times[path] = now
            ok()
        }
        "delete" -> {
            if (path.isEmpty()) return failed("the root folder can’t be deleted")
            if (!isFile(path) && !isDir(path)) return failed("no such file: /$path")
            files.keys.removeAll { it == path || it.startsWith("$path/") }
            times.keys.removeAll { it == path || it.startsWith("$path/") }
            ok()
        }
        "rename" -> {
            val to = c.str("to")?.trim().orEmpty()
            if (to.isEmpty()) return failed("the new name can’t be blank")
            // A bare name renames in place; a path moves it.
            val dest = if ('/' in to) norm(to) else listOf(path.substringBeforeLast('/', ""), to).filter { it.isNotEmpty() }.joinToString("/")
            if (!isFile(path) && !isDir(path) || path.isEmpty()) return failed("no such file: /$path")
            if (isFile(dest) || isDir(dest)) return failed("/$dest already exists")
            if (!parentOk(dest)) return failed("no such folder: /${dest.substringBeforeLast('/', "")}")
            val moved = files.filterKeys { it == path || it.startsWith("$path/") }
            moved.keys.forEach { files.remove(it) }
            moved.forEach { (k, v) -> files[dest + k.removePrefix(path)] = v }
            val movedTimes = times.filterKeys { it == path || it.startsWith("$path/") }
            movedTimes.keys.forEach { times.remove(it) }
            movedTimes.forEach { (k, v) -> times[dest + k.removePrefix(path)] = v }
            times[dest] = now
            ok()
        }
        else -> failed("unknown op “${c.str("op")}”")
    }
}

/** "/a//b/" → "a/b": no leading, trailing or doubled slashes, no "." parts; ".." is refused. */
private fun norm(p: String): String {
    val parts = p.split('/').filter { it.isNotEmpty() && it != "." }
    if (".." in parts) fail("Paths can’t go up a folder.")
    return parts.joinToString("/")
}
