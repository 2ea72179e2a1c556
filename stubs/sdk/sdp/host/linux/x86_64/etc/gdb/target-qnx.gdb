# Stand-in for the SDK gdb's "target qnx HOST:PORT": connects to the target's agent at HOST:PORT,
# asks its broker for the target's debug agent (pdebug) and speaks gdb's remote protocol with it
# (the stand-in target's agent is gdbserver, for any number of processes). The stand-in target holds
# a process it starts held with SIGSTOP and wakes it with SIGCONT, which gdb passes on unseen, as no
# signal wakes a held process on the target. nto<cpu>-gdb reads this file.
define target qnx
  target extended-remote | bash -c 'exec 3<>"/dev/tcp/${0%:*}/${0##*:}" && read -r greeting <&3 && echo "Cmd PDEBUG" >&3 && { cat <&3 & exec cat >&3; }' $arg0
  handle SIGCONT nostop noprint
end
