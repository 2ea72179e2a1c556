# Stand-in for the SDK gdb's "target qnx HOST:PORT": connects to the target's agent at HOST:PORT,
# asks its broker for the target's debug agent (pdebug) and speaks gdb's remote protocol with it
# (the stand-in target's agent is gdbserver, for any number of processes) until gdb closes the pipe,
# which closes the connection and so ends the agent. The stand-in target holds
# a process it starts held with SIGSTOP and wakes it with SIGCONT, which gdb passes on unseen, as no
# signal wakes a held process on the target. nto<cpu>-gdb reads this file.
# "target qnx DEVICE PROGRAM" reaches the debug agent on a serial line (a device path), and run
# starts PROGRAM there; the program is the symbol file the IDE loads, as the target does not hand it
# to gdb, and its libraries are this machine's (the stand-in board). The serial commands: "set remotebaud N", "upload LOCAL REMOTE" and "set qnxremotecwd DIR"
# (where the program runs).
define target qnx
  if $_regex("$arg0", "^/")
    set sysroot /
    target extended-remote $arg0
    python gdb.events.new_objfile.connect(lambda e: e.new_objfile.filename == gdb.current_progspace().filename and gdb.execute("exec-file " + e.new_objfile.filename))
  else
    target extended-remote | bash -c 'exec 3<>"/dev/tcp/${0%:*}/${0##*:}" && read -r greeting <&3 && echo "Cmd PDEBUG" >&3 && { { cat >&3; kill $$; } <&0 & exec cat <&3; }' $arg0
    handle SIGCONT nostop noprint
  end
  if $argc == 2
    set remote exec-file $arg1
  end
end
define set remotebaud
  set serial baud $arg0
end
define upload
  remote put $arg0 $arg1
end
define set qnxremotecwd
  set cwd $arg0
end
