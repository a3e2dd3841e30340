#!/usr/bin/env bash
# Stand-in for the shop's Wi-Fi network with another host on it that answers the app's till search
# (backoffice.ApiTillResponder): a network namespace joined to this machine by a veth pair on
# 198.51.100.0/24, a documentation range, so no packet leaves this machine. This machine, where the
# app runs, is 198.51.100.1; the other host is 198.51.100.2. Needs root (ip netns).
#   till-network.sh up          makes the network afresh and prints this machine's address and netmask
#   till-network.sh run CMD...  runs CMD on the other host
#   till-network.sh down        removes the network
set -eu
ns=till-network
case "${1:-}" in
    up)
        "$0" down
        if [ -n "$(ip -4 route show 198.51.100.0/24)" ]; then
            echo "198.51.100.0/24 is already in use on this machine" >&2
            exit 1
        fi
        ip netns add $ns
        ip link add till-net0 type veth peer name till-net1 netns $ns
        ip addr add 198.51.100.1/24 brd + dev till-net0
        ip link set till-net0 up
        ip -n $ns addr add 198.51.100.2/24 brd + dev till-net1
        ip -n $ns link set till-net1 up
        ip -n $ns link set lo up
        echo "198.51.100.1 255.255.255.0"
        ;;
    run)
        shift
        exec ip netns exec $ns "$@"
        ;;
    down)
        ip netns delete $ns 2>/dev/null || true
        ip link delete till-net0 2>/dev/null || true
        ;;
    *)
        echo "usage: $0 up|run CMD...|down" >&2
        exit 2
        ;;
esac
