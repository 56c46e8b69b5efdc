#!/bin/bash
echo "hello from $(pwd)"
echo "today is $(date +%F)"
