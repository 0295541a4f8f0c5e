@echo off
rem Starts the BelroRel Kofax service
call "%~dp0kofax.bat" start
