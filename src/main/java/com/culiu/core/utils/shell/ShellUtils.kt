package com.culiu.core.utils.shell

import java.util.concurrent.CompletableFuture

object ShellUtils {

    class CommandResult(val result: Int, val successMsg: String, val errorMsg: String)

    /**
     * Runs the command through sh (su when isRoot) and waits for it. The error output is read on
     * its own thread, so neither stream can fill up and stall the command.
     */
    fun execCommand(command: String, isRoot: Boolean): CommandResult {
        val process = ProcessBuilder(if (isRoot) "su" else "sh").start()
        process.outputStream.bufferedWriter().use { it.write("$command\nexit\n") }
        val errorMsg = CompletableFuture.supplyAsync { process.errorStream.bufferedReader().readText() }
        val successMsg = process.inputStream.bufferedReader().readText()
        return CommandResult(process.waitFor(), successMsg, errorMsg.get())
    }
}
